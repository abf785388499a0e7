/*
 * Pairs each of eight constants plus Undefined with a pruning Status and a description number from
 * 0 to 3 (99 for Undefined), returning the Status label string id and its color from the inherited
 * palette.
 */
package net.zalralio.moon.model.helpers;

public class PruningHelper extends AbstractHelper {

    public enum Pruning  {
        LunaNueva(Status.VeryGood, 0),
        CrecienteIluminante(Status.Good, 1),
        CuartoCreciente(Status.Bad, 1),
        GibosaIluminante(Status.Regular, 1),
        LunaLlena(Status.Bad, 2),
        GibosaMenguante(Status.Good, 3),
        CuartoMenguante(Status.Good, 3),
        CrecienteMenguante(Status.VeryGood, 3),
        Undefined(Status.Undefined, 99);

        private Status status;
        private int desc;

        Pruning(Status status, int desc) {
            this.status = status;
            this.desc = desc;
        }

        public int getName() {
            return status.getName();
        }

        /**
         * Indexed by Status value: CrecienteMenguante is VeryGood (0), giving green.
         */
        public int getColor() {
            return colors[status.getValue()];
        }

        public int getDesc() {
            return desc;
        }

        public static Pruning getValue(int value) {
            return Pruning.values()[value];
        }
    }
}
