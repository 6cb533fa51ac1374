// Stand-in for Banner 1.4 (com.youth.banner): page animation names (the stand-in switches pages without animation).
package com.youth.banner;

public class Transformer {
    public static final Class<?> Default = Transformer.class;
}
