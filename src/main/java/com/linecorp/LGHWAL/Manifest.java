package com.linecorp.LGHWAL;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * The permission name is prefixed with the application package. The file is generated, so
         * change the manifest instead.
         */
        public static final String C2D_MESSAGE="com.linecorp.LGHWAL.permission.C2D_MESSAGE";
    }
}
