#!/bin/sh
# Stand-in for the CD's Linux launcher of the LocalEye viewer: it only logs that LocalEye started.
echo "LocalEye started from $(dirname "$0")" >> LocalEye.log
