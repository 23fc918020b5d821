package ui.resources;

/***
 A class for keeping track of component ids.
 */
public abstract class IdResources {

    /**
     * Aliases for R.id ids, resolved from this package's R class.
     */
    public static final int firstIdValue = R.id.container_layout;
    public static final int secondIdValue = R.id.textView;

}
