#!/bin/bash
# 平台服务端替身的启动脚本（仅供本项目运行和测试使用）：bash stubs/run.sh <命令…>
# 在 target/stubs/ 备好证书库，后台启动 stubs/server/PlatformServer.java（80、443 端口），执行命令，停掉服务端，以命令的退出码退出。
repo=$(cd "$(dirname "$0")/.." && pwd)
dir=$repo/target/stubs
mkdir -p "$dir"
if [ ! -f "$dir/platform.jks" ]; then
    keytool -genkeypair -keyalg RSA -alias platform -dname CN=api.weibo.com -ext SAN=dns:api.weibo.com,dns:game.weibo.com,dns:pay.example \
        -keystore "$dir/platform.jks" -storepass platform -keypass platform -validity 3650 || exit 1
fi
java "$repo/stubs/server/PlatformServer.java" "$dir" > "$dir/server.out" 2>&1 &
pid=$!
ready=0
for i in $(seq 300); do
    if ! kill -0 $pid 2>/dev/null; then
        echo "platform stand-in did not start, see $dir/server.out:" >&2
        cat "$dir/server.out" >&2
        exit 1
    fi
    grep -q '^ready$' "$dir/server.out" && (: </dev/tcp/127.0.0.1/80 && : </dev/tcp/127.0.0.1/443) 2>/dev/null && { ready=1; break; }
    sleep 0.1
done
if [ $ready != 1 ]; then
    echo "platform stand-in not ready after 30 s, see $dir/server.out" >&2
    kill $pid
    exit 1
fi
"$@"
rc=$?
kill $pid
wait $pid 2>/dev/null
exit $rc
