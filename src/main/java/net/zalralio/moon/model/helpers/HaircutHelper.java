/*
 * Pairs each of eight constants plus Undefined with a haircut Status and a description number,
 * giving label string ids and colors from the inherited palette, where VeryGood shows green and
 * Regular orange.
 */
package net.zalralio.moon.model.helpers;

public class HaircutHelper extends AbstractHelper {

    public enum HairCut  {
        LunaNueva(Status.Bad, 0),
        CrecienteIluminante(Status.Regular, 1),
        CuartoCreciente(Status.Good, 1),
        GibosaIluminante(Status.Regular, 1),
        LunaLlena(Status.VeryGood, 2),
        GibosaMenguante(Status.Regular, 3),
        CuartoMenguante(Status.VeryGood, 3),
        CrecienteMenguante(Status.Regular, 3),
        Undefined(Status.Undefined, 99);

        private Status status;
        private int desc;

        HairCut(Status status, int desc) {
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

        /**
         * Indexes by declaration order, so 4 returns LunaLlena; values outside 0 to 8 throw
         * ArrayIndexOutOfBoundsException.
         */
        public static HairCut getValue(int value) {
            return HairCut.values()[value];
        }
    }
}
