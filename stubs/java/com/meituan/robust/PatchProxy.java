// Stand-in for Meituan Robust (hot patching): asked at the top of every patchable method whether a
// patch replaces it. No patch is installed in this build, so the method's own body always runs.
package com.meituan.robust;

public class PatchProxy {
    /** Null: no patch replaces the method. */
    public static PatchProxyResult proxy(Object[] args, Object thiz, ChangeQuickRedirect redirect,
                                         boolean isStatic, String methodId) {
        return null;
    }
}
