#!/usr/bin/env bash
# Builds and starts the backend stand-in (stubs/backend) on 127.0.0.1:80 and :443, runs the given
# command, then stops the stand-in. The TLS key store is made here, never committed.
# STUB_IP=127.0.0.N starts it on another loopback address, with target/hosts-N mapping the names there
# (then give Maven -Dhosts.file=target/hosts-N).
set -eu
cd "$(dirname "$0")/.."
ip=${STUB_IP:-127.0.0.1}
out=target/stub-$ip
mkdir -p "$out"
sed "s/^127\.0\.0\.1 /$ip /" stubs/hosts >target/hosts-${ip##*.}
javac -d "$out" stubs/backend/*.java
if [ ! -f target/stub.p12 ]; then
  sans=$(awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' stubs/hosts)
  keytool -genkeypair -alias stub -keyalg RSA -validity 3650 -dname CN=stub -ext "SAN=${sans%,}" \
    -storetype PKCS12 -keystore target/stub.p12 -storepass stubstub -keypass stubstub >/dev/null 2>&1
fi
java -cp "$out" Backend stubs/backend/seed target/stub.p12 stubstub "$ip" >"$out.log" 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null' EXIT
for _ in $(seq 1 100); do
  grep -q listening "$out.log" 2>/dev/null && break
  kill -0 $pid 2>/dev/null || { cat "$out.log"; exit 1; }
  sleep 0.1
done
"$@"
