// Stand-in for Meituan Robust (hot patching): the value a patched method answers instead of its body.
package com.meituan.robust;

/**
 * Robust's PatchProxyResult also has a boolean isSupported field; this stub has only result.
 */
public class PatchProxyResult {
    public Object result;
}
