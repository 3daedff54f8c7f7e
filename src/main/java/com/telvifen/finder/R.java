package com.telvifen.finder;

public final class R {
    private R() {}

    public static final class drawable {
        public static int pilot_icon = 2130968588;

        private drawable() {}
    }

    public static final class xml {
        public static int backup_rules = 2131492864;

        private xml() {}
    }
}
