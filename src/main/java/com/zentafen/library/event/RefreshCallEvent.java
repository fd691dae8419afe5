package com.zentafen.library.event;

/**
 * Event posted when the coin balance changed through a purchase or a gift; a gift's reply carries
 * the new balance.
 */
public class RefreshCallEvent {
    private int balance;

    public int getBalance() {
        return balance;
    }
}
