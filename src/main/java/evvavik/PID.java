package evvavik;

/** Product ids; the ordinal is ProductRef.select_type and indexes the activity's page tables. */
public enum PID {
    KP, KD, KG, KN, KI, KE, KL, KB, OUWATCH, HOSPITAL, NULL, HEALTH_CARD
}
