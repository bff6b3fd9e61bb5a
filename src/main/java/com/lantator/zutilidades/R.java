package com.lantator.zutilidades;

/**
 * Clase AUTOGENERADA por el sistema de compilación de Android.
 * 
 * Contiene referencias a todos los recursos del proyecto.
 * 
 */
public final class R {

    /**
     * Referencias a drawables (imágenes).
     */
    public static final class drawable {
        public static final int ic_launcher = 0x7f02003b;
    }

    /**
     * Referencias a layouts XML.
     */
    public static final class layout {
        public static final int main = 0x7f030003;
    }

    /**
     * Referencias a strings.
     */
    public static final class string {
        public static final int app_name = 0x7f060000;
    }
}
