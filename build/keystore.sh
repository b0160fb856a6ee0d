#!/usr/bin/env bash
# Makes the content server's self-signed certificate for every host of stubs/hosts (run by the pom
# before the tests) in <dir>/server.p12, and <dir>/trust.p12 holding the certificate alone, which
# the tests trust through javax.net.ssl.trustStore.
set -euo pipefail
dir="$1"; hosts="$2"
[ -f "$dir/trust.p12" ] && [ "$dir/trust.p12" -nt "$hosts" ] && exit 0
mkdir -p "$dir"; rm -f "$dir/server.p12" "$dir/trust.p12" "$dir/server.cer"
san=$(grep -v '^#' "$hosts" | awk 'NF==2 {printf "%sdns:%s", (n++ ? "," : ""), $2}')
keytool -genkeypair -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit \
  -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=content server" -ext "SAN=$san" 2>/dev/null
keytool -exportcert -keystore "$dir/server.p12" -storepass changeit -alias server -file "$dir/server.cer" 2>/dev/null
keytool -importcert -noprompt -keystore "$dir/trust.p12" -storetype PKCS12 -storepass changeit -alias server \
  -file "$dir/server.cer" >/dev/null 2>&1
