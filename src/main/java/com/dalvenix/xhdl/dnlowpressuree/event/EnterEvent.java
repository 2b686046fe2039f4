/*
 * Immutable event carrying one flag, clickFault, fixed at construction and read by subscribers
 * through getClickFault.
 */
package com.dalvenix.xhdl.dnlowpressuree.event;

/**
 * Posted by the assistant's fault judgement to go back to the line list.
 */
public class EnterEvent {
    private boolean clickFault;

    public EnterEvent(boolean clickFault) {
        this.clickFault = clickFault;
    }

    public boolean getClickFault() {
        return clickFault;
    }
}
