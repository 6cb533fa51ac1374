package com.eldatia.activity.bt.exception;

/** Why a BLE operation failed. */
public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }
}
