/*
 * Plain holder pairing an integer id, which MessageFactory uses as its map key, with an arbitrary
 * payload.
 */
package app.list.section;

public class Competition {
    public int id;
    public Object object;

    public Competition(int myId, Object object) {
        this.id = myId;
        this.object = object;
    }
    public Competition() {

    }

    public int getMyId() {
        return this.id;
    }
}
