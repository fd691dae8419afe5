package com.zentafen.library.event;

/**
 * Event that asks for the signed-in user's coins and minutes to be fetched again.
 */
public class FindCoinsMinutes {
}
