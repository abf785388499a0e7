/*
 * Gives each of eight constants plus Undefined a fishing Status, from which it reads a label
 * string id, a color from the inherited five-entry palette and a description number.
 */
package net.zalralio.moon.model.helpers;

public class FishingHelper extends AbstractHelper {

    public enum Fishing  {
        LunaNueva(Status.VeryGood),
        CrecienteIluminante(Status.Good),
        CuartoCreciente(Status.Regular),
        GibosaIluminante(Status.Bad),
        LunaLlena(Status.Bad),
        GibosaMenguante(Status.Regular),
        CuartoMenguante(Status.Good),
        CrecienteMenguante(Status.Good),
        Undefined(Status.Undefined);

        private Status status;

        Fishing(Status status) {
            this.status = status;
        }

        public int getName() {
            return status.getName();
        }

        /**
         * Since ordinal and value agree for every Status, CuartoCreciente (Regular) yields 3.
         */
        public int getDesc() {
            //Show ordinal of enum.
            return status.ordinal();
        }

        public int getColor() {
            return colors[status.getValue()];
        }

        /**
         * Position 0 is LunaNueva and 8 is Undefined.
         */
        public static Fishing getValue(int value) {
            return Fishing.values()[value];
        }
    }
}
