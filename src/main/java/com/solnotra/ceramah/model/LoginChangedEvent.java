package com.solnotra.ceramah.model;

/**
 * Posted after sign-in returns and after logout.
 */
public class LoginChangedEvent {
}
