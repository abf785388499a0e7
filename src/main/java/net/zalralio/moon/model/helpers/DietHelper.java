/*
 * Attaches to each of eight constants, LunaNueva through CrecienteMenguante, plus Undefined, a
 * Status and a description number; the Status supplies the label string id and picks a color from
 * this class's own three-entry palette, and callers reach a constant by position through
 * Diet.getValue.
 */
package net.zalralio.moon.model.helpers;

import net.zalralio.moon.R;

public class DietHelper extends AbstractHelper {

    /**
     * Hides the inherited five-color array for code in this class, so Good (value 1) shows green
     * and Bad (2) red.
     */
    private static final Integer[] colors = new Integer[]{R.color.colorGreen,
                                                          R.color.colorGreen,
                                                          R.color.colorRed};

    public enum Diet  {
        LunaNueva(Status.Good, 0),
        CrecienteIluminante(Status.Bad, 0),
        CuartoCreciente(Status.Good, 1),
        GibosaIluminante(Status.Bad, 1),
        LunaLlena(Status.Good, 2),
        GibosaMenguante(Status.Bad, 2),
        CuartoMenguante(Status.Good, 3),
        CrecienteMenguante(Status.Bad, 3),
        Undefined(Status.Undefined, 99);

        private Status status;
        private int desc;

        Diet(Status status, int desc) {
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

        public static Diet getValue(int value) {
            return Diet.values()[value];
        }
    }
}
