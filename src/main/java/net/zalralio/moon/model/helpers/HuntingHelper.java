/*
 * Pairs each of eight constants plus Undefined with a hunting Status, from which it reads a label
 * string id and a color in the inherited five-entry palette, e.g. LunaLlena is VeryGood and so
 * green.
 */
package net.zalralio.moon.model.helpers;

public class HuntingHelper extends AbstractHelper {

    public enum Hunting  {
        LunaNueva(Status.Good),
        CrecienteIluminante(Status.Bad),
        CuartoCreciente(Status.Regular),
        GibosaIluminante(Status.Regular),
        LunaLlena(Status.VeryGood),
        GibosaMenguante(Status.Bad),
        CuartoMenguante(Status.Regular),
        CrecienteMenguante(Status.Good),
        Undefined(Status.Undefined);

        private Status status;

        Hunting(Status status) {
            this.status = status;
        }

        public int getName() {
            return status.getName();
        }

        public int getColor() {
            return colors[status.getValue()];
        }

        /**
         * Reordering the constants changes which one each index returns.
         */
        public static Hunting getValue(int value) {
            return Hunting.values()[value];
        }
    }
}
