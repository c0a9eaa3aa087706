#!/usr/bin/env bash
# Links src/main/java into target/joined, leaving out the folders not joined to the build yet
# (the pom's left.out property, space-separated, relative to src/main/java).
set -euo pipefail
base=$(cd "$1" && pwd); out=$base/target/joined
rm -rf "$out"; mkdir -p "$base/target"
cp -rs "$base/src/main/java" "$out"
for f in ${2:-}; do rm -rf "${out:?}/$f"; done
