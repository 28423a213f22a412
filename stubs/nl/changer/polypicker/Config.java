/*
 * Stand-in for the poly-picker library (nl.changer.polypicker), which is not served here: the
 * settings of the next ImagePickerActivity, built with Config.Builder.
 */
package nl.changer.polypicker;

public class Config {
    private int selectionLimit;

    private Config(Builder builder) {
        selectionLimit = builder.selectionLimit;
    }

    /**
     * Most images the user may select.
     */
    public int getSelectionLimit() {
        return selectionLimit;
    }

    public static class Builder {
        private int selectionLimit = Integer.MAX_VALUE;

        public Builder setSelectionLimit(int selectionLimit) {
            this.selectionLimit = selectionLimit;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
