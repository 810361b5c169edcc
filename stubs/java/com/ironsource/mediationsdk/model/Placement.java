// Stand-in for the IronSource mediation SDK's placement (not the real library).
package com.ironsource.mediationsdk.model;

public final class Placement {
}
