#!/usr/bin/env bash
# Builds the stand-ins and the library and runs the tests against a private MariaDB, which it
# starts and stops again.
set -eu
cd "$(dirname "$0")/.."
bash scripts/db.sh start
trap 'bash scripts/db.sh stop' EXIT
mvn -B -q -f stubs/pom.xml install
mvn -B verify -Dupc.db.port="${UPC_DB_PORT:-3307}"
