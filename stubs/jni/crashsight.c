/* Stand-in for the CrashSight crash reporter's native library: empty, so that loading it works. */
