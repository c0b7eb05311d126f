// Stand-in for Meituan Robust (hot patching): the patch a class's changeQuickRedirect field points
// to. No patch is ever installed in this build.
package com.meituan.robust;

public interface ChangeQuickRedirect {
}
