#!/bin/bash
# Test PKI standing in for the CPS card and the HR server's TLS material: CA, card (cps.p12, PIN 1234),
# server key store, trust store (password changeit), empty CRL and CRL revoking the server. Re-runnable.
set -euo pipefail
cd "$(dirname "$0")"
T=$(mktemp -d); trap 'rm -rf "$T"' EXIT
touch "$T/index.txt"; echo 1000 > "$T/serial"; echo 01 > "$T/crlnumber"
cat > "$T/ca.cnf" <<CNF
[ca]
default_ca=d
[d]
dir=$T
database=\$dir/index.txt
serial=\$dir/serial
crlnumber=\$dir/crlnumber
new_certs_dir=\$dir
certificate=$PWD/ca.pem
private_key=$PWD/ca.key
default_md=sha256
default_days=36500
default_crl_days=36500
unique_subject=no
policy=p
[p]
countryName=optional
organizationName=optional
organizationalUnitName=optional
surname=optional
givenName=optional
commonName=supplied
[ca_ext]
basicConstraints=critical,CA:true
keyUsage=critical,keyCertSign,cRLSign
[cps]
basicConstraints=CA:false
keyUsage=critical,digitalSignature,keyEncipherment
extendedKeyUsage=clientAuth
[srv]
basicConstraints=CA:false
keyUsage=critical,digitalSignature,keyEncipherment
extendedKeyUsage=serverAuth
subjectAltName=DNS:localhost,IP:127.0.0.1
CNF
openssl req -new -newkey rsa:2048 -nodes -keyout ca.key -out "$T/ca.csr" -subj "/C=FR/O=HR Stub/CN=HR Stub CA" 2>/dev/null
openssl ca -batch -notext -preserveDN -selfsign -keyfile ca.key -startdate 20200101000000Z -config "$T/ca.cnf" -extensions ca_ext \
  -in "$T/ca.csr" -out ca.pem 2>/dev/null
issue() { # name subject extensions p12-alias p12-password
  openssl req -new -newkey rsa:2048 -nodes -keyout "$T/$1.key" -out "$T/$1.csr" -subj "$2" 2>/dev/null
  openssl ca -batch -notext -preserveDN -startdate 20200101000000Z -config "$T/ca.cnf" -extensions "$3" -in "$T/$1.csr" -out "$T/$1.pem" 2>/dev/null
  openssl pkcs12 -export -inkey "$T/$1.key" -in "$T/$1.pem" -certfile ca.pem -name "$4" -passout "pass:$5" -out "$1.p12"
}
issue cps "/C=FR/O=Cabinet/OU=991234567/SN=MEDECIN/GN=Jean/CN=899700123456" cps cps 1234
issue server "/C=FR/O=HR Stub/CN=localhost" srv server changeit
rm -f truststore.p12
keytool -importcert -noprompt -alias ca -file ca.pem -keystore truststore.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
openssl ca -gencrl -crldays 36500 -crl_lastupdate 20200101000000Z -config "$T/ca.cnf" -out crl-empty.pem 2>/dev/null
openssl ca -revoke "$T/server.pem" -config "$T/ca.cnf" 2>/dev/null
openssl ca -gencrl -crldays 36500 -crl_lastupdate 20200101000000Z -config "$T/ca.cnf" -out crl-revoked.pem 2>/dev/null
