/*
 * Holds seven final int resource ids as static constants, assigned in two static initializer
 * blocks that run in textual order when the class is first initialized. Because they are set in
 * those blocks rather than at declaration, they are not compile-time constants, and callers read
 * them from this class at run time.
 */
package app.ids;

public final class ResourceIds
{

    public static final int resourceId1;
    public static final int resourceId2;
    public static final int resourceId3;
    public static final int resourceId4;
    public static final int resourceId5;
    public static final int resourceId6;
    public static final int resourceId7;

    static 
    {
        resourceId1 = 2131755133;
        resourceId2 = 2131755134;
        resourceId3 = 2131755135;
        resourceId4 = 2131755136;
        resourceId5 = 2131755137;
        resourceId6 = 2131755138;
    }
    
	 static 
	 {
	        // The second block runs after the first, so this field is also set before any code
	        // outside the class can read it.
	        resourceId7 = 2131755139;
	 }

}
