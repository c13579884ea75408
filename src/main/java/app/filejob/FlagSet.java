/*
 * Mutable set of thirteen booleans filled by one constructor call. Mask bit k, with value 1 << k,
 * forces the k-th flag in A to M order to false.
 */
package app.filejob;

public final class FlagSet {
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    public boolean flagD;
    public boolean flagE;
    public boolean flagF;
    public boolean flagG;
    public boolean flagH;
    public boolean flagI;
    public boolean flagJ;
    public boolean flagK;
    public boolean flagL;
    public boolean flagM;

    // Each set bit of mask makes the matching flag default to false.
    public FlagSet(boolean flagA, boolean flagB, boolean flagC, boolean flagD, boolean flagE, boolean flagF, boolean flagG
            , boolean flagH, boolean flagI, boolean flagJ, boolean flagK, boolean flagL, boolean flagM, int mask) {
        // Example: mask 0x21 has bits 0 and 5 set, so flagA and flagF become false and the rest
        // keep their arguments. Mask 0 keeps every argument.
        this.flagA = (1 & mask) != 0 ? false : flagA;
        this.flagB = (2 & mask) != 0 ? false : flagB;
        this.flagC = (4 & mask) != 0 ? false : flagC;
        this.flagD = (8 & mask) != 0 ? false : flagD;
        this.flagE = (0x10 & mask) != 0 ? false : flagE;
        this.flagF = (0x20 & mask) != 0 ? false : flagF;
        this.flagG = (0x40 & mask) != 0 ? false : flagG;
        this.flagH = (0x80 & mask) != 0 ? false : flagH;
        this.flagI = (0x100 & mask) != 0 ? false : flagI;
        this.flagJ = (0x200 & mask) != 0 ? false : flagJ;
        this.flagK = (0x400 & mask) != 0 ? false : flagK;
        this.flagL = (0x800 & mask) != 0 ? false : flagL;
        // Same rule written the other way round: bit 0x1000 clear keeps flagM, and set forces it
        // false. Bits above 0x1000 affect nothing.
        this.flagM = (0x1000 & mask) == 0 ? flagM : false;
    }
}
