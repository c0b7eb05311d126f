// Stand-in for the publisher SDK's core: a request to open a WeChat mini program.
package com.galnotra.sdk.base.strategy.minipro;

public class MiniProReq {
    private final String id;
    private final String path;
    private final String ext;
    private final String state;

    public MiniProReq(String id, String path, String ext, String state) {
        this.id = id;
        this.path = path;
        this.ext = ext;
        this.state = state;
    }

    /** The mini program's user name. */
    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    /** Data handed to the mini program. */
    public String getExt() {
        return ext;
    }

    /** The mini program's kind: "1" test, "2" preview, anything else release. */
    public String getState() {
        return state;
    }
}
