package com.soldalio.licenseserverlibrary;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class raw {
        public static final int verification_lib_store=0x7f060002;
    }
    public static final class string {
        public static final int app_name=0x7f070116;
        public static final int verification_lib_store_pass=0x7f070134;
    }
}
