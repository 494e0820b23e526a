package com.lorvalor.tisscabs_partner.services;

/**
 * The location upload run while the floating window is shown.
 */
public class LocationBackgroundServiceFloating extends LocationBackgroundService {
}
