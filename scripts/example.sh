#!/usr/bin/env bash
# Starts the example portal from a clean checkout: MariaDB (scripts/db.sh, with the example's
# sample rows), the outside-server stand-ins on 127.0.0.1:8090 and the portal on
# http://127.0.0.1:8080/app/. Ctrl-C stops all three.
set -eu
cd "$(dirname "$0")/.."
PORT=${UPC_DB_PORT:-3307}
trap '[ -n "${SERVERS:-}" ] && kill "$SERVERS" 2>/dev/null; bash scripts/db.sh stop' EXIT
bash scripts/db.sh start example/data.sql
mvn -B -q -f stubs/pom.xml install
mvn -B -q install -DskipTests
# the portal's working folder: log buffers and the search index folders Lucene copies at start
mkdir -p example/target/portal/logs example/target/portal/search/dirs/app
mvn -B -q -f example/pom.xml process-resources -Dupc.db.port="$PORT"
mvn -B -q -f example/pom.xml exec:java -Dexec.mainClass=stubs.servers.OutsideServers -Dexec.args="8090 example/chub" &
SERVERS=$!
mvn -B -f example/pom.xml jetty:run -Dupc.db.port="$PORT"
