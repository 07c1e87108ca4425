/*
 * Declares two custom permission names under the app's package as string constants for code to
 * reference.
 */
package com.cydaren.dearborn;

public final class Manifest { 
   public static final class permission { 
      public static final String C2D_MESSAGE="com.cydaren.dearborn.permission.C2D_MESSAGE";
      public static final String MAPS_RECEIVE="com.cydaren.dearborn.permission.MAPS_RECEIVE";
   } 
}
