package pl.fentetia.speedway.programme.entities;

/**
 * The result of one ride. The joker flag also marks a tactical rider and doubles the points; a
 * bonus adds none. The result itself may be null while only the joker flag is set.
 */
public class HeatRiderResult {

    public enum Result {
        THREE,
        TWO,
        ONE,
        ZERO,
        EXCLUSION,
        FALL,
        DEFECT,
        TAPE,
        CHANGE
    }

    private Result result;

    private boolean joker = false;

    private boolean bonus = false;

    public HeatRiderResult(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return result;
    }

    /**
     * True when the rider reached the finish line, i.e. scored a place.
     */
    public boolean isHeatFinished() {
        return result == Result.THREE || result == Result.TWO || result == Result.ONE || result == Result.ZERO;
    }

    public int getRawPoints() {
        if (result == null) {
            return 0;
        }

        switch (result) {
            case THREE:
                return 3;
            case TWO:
                return 2;
            case ONE:
                return 1;
            default:
                return 0;
        }
    }

    public int getPoints() {
        return joker ? 2 * getRawPoints() : getRawPoints();
    }

    public boolean isJoker() {
        return joker;
    }

    public void setJoker(boolean joker) {
        this.joker = joker;
    }

    public boolean hasBonus() {
        return bonus;
    }

    public void setBonus(boolean bonus) {
        this.bonus = bonus;
    }

    /**
     * What a heat row shows: the place points, or the programme letter of a ride that did not
     * finish.
     */
    public String getString() {
        if (result == null) {
            return "";
        }

        switch (result) {
            case EXCLUSION:
                return "w";
            case FALL:
                return "u";
            case DEFECT:
                return "d";
            case TAPE:
                return "t";
            case CHANGE:
                return "-";
            default:
                return String.valueOf(getRawPoints());
        }
    }

    /**
     * What a rider's score card shows: the points (doubled for a joker) with "*" for a bonus.
     */
    public String getFormatedString() {
        if (isHeatFinished()) {
            return getPoints() + (bonus ? "*" : "");
        }

        return getString();
    }

    /**
     * The stored form: the result's name (empty when there is none), then "*" for a bonus and "!"
     * for a joker, e.g. "TWO*" or "!".
     */
    @Override
    public String toString() {
        return (result != null ? result.name() : "") + (bonus ? "*" : "") + (joker ? "!" : "");
    }

    public static HeatRiderResult fromString(String value) {
        if (value == null) {
            return null;
        }

        String name = value.replace("*", "").replace("!", "");
        HeatRiderResult heatRiderResult = new HeatRiderResult(name.equals("") ? null : Result.valueOf(name));
        heatRiderResult.setBonus(value.contains("*"));
        heatRiderResult.setJoker(value.contains("!"));
        return heatRiderResult;
    }
}
