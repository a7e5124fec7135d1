package com.soldalio.verificationlibrary;

public final class R {
	public static final class attr {
	}
	public static final class styleable {
	}
    public static final class anim {
    }
    public static final class drawable {
    }
    public static final class layout {
    }
    public static final class string {
        public static final int app_name = 0x7f070116;
        public static final int verification_lib_store_pass = 0x7f070134;
   }
    public static final class style {
    }
    public static final class color {
    }
    public static final class dimen {
    }
    public static final class bool {
    }
    public static final class integer {
    }
    public static final class id {
        public static final int none = 0x7f0c0002;
        public static final int title = 0x7f0c0022;
        public static final int info = 0x7f0c0025;
        public static final int text2 = 0x7f0c0040;
        public static final int radio = 0x7f0c00a6;
        public static final int icon = 0x7f0c005f;
    }
    public static final class raw {
        public static final int verification_lib_store = 0x7f060002;
    }
}
