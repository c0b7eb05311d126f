// Stand-in for ByteDance's network library (retrofit2 fork): one response header.
package com.bytedance.retrofit2;

public class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
