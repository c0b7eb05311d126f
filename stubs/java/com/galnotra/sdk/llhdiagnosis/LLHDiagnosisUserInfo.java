// Stand-in for the publisher SDK's core: who a network diagnosis is run for.
package com.galnotra.sdk.llhdiagnosis;

public class LLHDiagnosisUserInfo {
    private final String uid;
    private final String gameId;

    public LLHDiagnosisUserInfo(String uid, String gameId) {
        this.uid = uid;
        this.gameId = gameId;
    }

    public String getUid() {
        return uid;
    }

    public String getGameId() {
        return gameId;
    }
}
