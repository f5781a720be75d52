/*
 * Holds a single permission-name string constant inside a nested permission class.
 */
package br.com.mirenor.jomaracoaching;

public final class Manifest {
    public static final class permission {
		public static final String C2D_MESSAGE="com.example.coachapp.permission.C2D_MESSAGE";
	}
}
