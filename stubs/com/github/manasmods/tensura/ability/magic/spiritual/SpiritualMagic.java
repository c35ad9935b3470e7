// Stand-in for Tensura's SpiritualMagic (outside code): the spirit grades, lowest first.
package com.github.manasmods.tensura.ability.magic.spiritual;

public class SpiritualMagic {
    public enum SpiritLevel {
        LESSER(1), MEDIUM(2), GREATER(3), LORD(4);

        private final int id;

        SpiritLevel(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
