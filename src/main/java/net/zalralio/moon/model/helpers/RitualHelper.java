/*
 * Pairs each of eight constants plus Undefined with a ritual Status and a description number, then
 * derives the label string id from the Status and a color from this class's own three-entry
 * palette; constants are fetched by declaration position through Ritual.getValue.
 */
package net.zalralio.moon.model.helpers;

import net.zalralio.moon.R;

public class RitualHelper extends AbstractHelper {

    /**
     * Hides the inherited array for code in this class, so Good (value 1) maps to green and Bad
     * (2) to red.
     */
    private static final Integer[] colors = new Integer[]{R.color.colorGreen,
                                                          R.color.colorGreen,
                                                          R.color.colorRed};

    public enum Ritual {
        LunaNueva(Status.Good, 0),
        CrecienteIluminante(Status.Bad, 0),
        CuartoCreciente(Status.Good, 1),
        GibosaIluminante(Status.Bad, 1),
        LunaLlena(Status.Good, 2),
        GibosaMenguante(Status.Bad, 0),
        CuartoMenguante(Status.Good, 3),
        CrecienteMenguante(Status.Bad, 0),
        Undefined(Status.Undefined, 99);

        private Status status;
        private int desc;

        Ritual(Status status, int desc) {
            this.status = status;
            this.desc = desc;
        }

        public int getName() {
            return status.getName();
        }

        public int getColor() {
            return colors[status.getValue()];
        }

        public int getDesc() {
            return desc;
        }

        public static Ritual getValue(int value) {
            return Ritual.values()[value];
        }
    }
}
