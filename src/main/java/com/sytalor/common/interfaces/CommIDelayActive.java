package com.sytalor.common.interfaces;

/**
 * The action run by CommDelayDoHelper once the delay has passed.
 */
public interface CommIDelayActive {

    void doSomething();
}
