package com.tordarix.pr;

/** Settings of the PDF password tabs. */
public class PasswordConstGetter {

    private static final PasCheckCreator PAS_CHECK_CREATOR = new PasCheckCreator();

    public static PasCheckCreator getPasCheckCreator() {
        return PAS_CHECK_CREATOR;
    }

    public static class PasCheckCreator {

        /** The file filter of the file dialogs. */
        public String getFileMask() {
            return "*.pdf";
        }
    }
}
