package com.zentafen.library.event;

/**
 * Event that closes the open coin purchase dialog.
 */
public class DismissDialogEvent {
}
