package com.norveto.ppscale.business.device;

/** Weight unit shown by the scale. */
public enum PPUnitType {
    KG, LB
}
