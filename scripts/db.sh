#!/usr/bin/env bash
# Starts or stops a private MariaDB for the tests and the example: 127.0.0.1:$UPC_DB_PORT (default
# 3307), its own datadir under $UPC_DB_DIR (default /tmp/upc-mariadb), database "upc" (user upc, password upc) holding the
# library's schema. Usage: scripts/db.sh start [sql files to load...] | stop
set -eu
cd "$(dirname "$0")/.."
DIR=${UPC_DB_DIR:-/tmp/upc-mariadb}
SOCK=$DIR/mariadb.sock
PORT=${UPC_DB_PORT:-3307}
sql() { mariadb --no-defaults --socket="$SOCK" -uroot "$@"; }

case "${1:-}" in
start)
	shift
	if ! [ -f "$DIR/mariadb.pid" ] || ! kill -0 "$(cat "$DIR/mariadb.pid")" 2>/dev/null; then
		mkdir -p "$DIR"
		[ -d "$DIR/data/mysql" ] || mariadb-install-db --no-defaults --datadir="$DIR/data" --user=root \
			--auth-root-authentication-method=socket >"$DIR/install.log" 2>&1
		mariadbd --no-defaults --datadir="$DIR/data" --socket="$SOCK" --port="$PORT" --bind-address=127.0.0.1 \
			--lower-case-table-names=1 --user=root --pid-file="$DIR/mariadb.pid" --log-error="$DIR/error.log" &
		for _ in $(seq 60); do sql -e 'SELECT 1' >/dev/null 2>&1 && break; sleep 1; done
	fi
	sql -e "CREATE DATABASE IF NOT EXISTS upc; CREATE USER IF NOT EXISTS 'upc'@'127.0.0.1' IDENTIFIED BY 'upc'; GRANT ALL ON upc.* TO 'upc'@'127.0.0.1';"
	sql upc < src/main/resources/upc-schema.sql
	for f in "$@"; do sql upc < "$f"; done
	;;
stop)
	[ -f "$DIR/mariadb.pid" ] && kill "$(cat "$DIR/mariadb.pid")" 2>/dev/null || true
	;;
*)
	echo "usage: $0 start [file.sql...] | stop" >&2; exit 2
	;;
esac
