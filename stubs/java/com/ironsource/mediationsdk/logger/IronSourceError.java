// Stand-in for the IronSource mediation SDK's error (not the real library).
package com.ironsource.mediationsdk.logger;

public final class IronSourceError {
}
