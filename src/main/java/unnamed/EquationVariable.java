package unnamed;

/** A variable of the layout's equations. */
public class EquationVariable {
    public final int type;
    public int id = -1;
    public float value;

    public EquationVariable(int type) {
        this.type = type;
    }

    public void reset() {
        id = -1;
        value = 0;
    }
}
