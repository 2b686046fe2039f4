/*
 * Immutable event pairing an upload flag with an int haulState, both fixed at construction;
 * toString renders both fields.
 */
package com.dalvenix.xhdl.dnlowpressuree.event;

/**
 * Posted after a hang or cancel-hang succeeded. haulState: 0 running, 1 检修, 2 停运.
 */
public class UploadEvent {
    private boolean upload;
    private int haulState;

    public UploadEvent(boolean upload, int haulState) {
        this.upload = upload;
        this.haulState = haulState;
    }

    public boolean isUpload() {
        return upload;
    }

    public int getHaulState() {
        return haulState;
    }

    @Override
    public String toString() {
        return "UploadEvent{upload=" + upload + ", haulState=" + haulState + "}";
    }
}
