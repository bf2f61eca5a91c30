// Stand-in for the ad SDK's mediation adapter (the SDK can't be had here): only a key for the
// network extras of a request.
package com.google.ads.mediation.admob;

/**
 * Only a map key in this stub; the SDK's adapter class has real members.
 */
public class AdMobAdapter {
}
