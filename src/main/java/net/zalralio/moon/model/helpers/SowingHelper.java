/*
 * Pairs each of eight constants plus Undefined with a sowing Status and a description number,
 * exposing the Status label string id and a color from the inherited five-entry palette.
 */
package net.zalralio.moon.model.helpers;

public class SowingHelper extends AbstractHelper {

    public enum Sowing  {
        LunaNueva(Status.Bad, 0),
        CrecienteIluminante(Status.VeryGood, 1),
        CuartoCreciente(Status.VeryGood, 1),
        GibosaIluminante(Status.Good, 1),
        LunaLlena(Status.Bad, 2),
        GibosaMenguante(Status.Regular, 3),
        CuartoMenguante(Status.Good, 3),
        CrecienteMenguante(Status.Good, 3),
        Undefined(Status.Undefined, 99);

        private Status status;
        private int desc;

        Sowing(Status status, int desc) {
            this.status = status;
            this.desc = desc;
        }

        public int getName() {
            return status.getName();
        }

        /**
         * For example CrecienteIluminante is VeryGood, value 0, so green; GibosaMenguante is
         * Regular, value 3, so orange.
         */
        public int getColor() {
            return colors[status.getValue()];
        }

        public int getDesc() {
            return desc;
        }

        public static Sowing getValue(int value) {
            return Sowing.values()[value];
        }
    }
}
