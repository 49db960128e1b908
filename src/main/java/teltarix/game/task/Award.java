/*
 * Holds one parsed task award: type code, type label, name, amount text.
 */
package teltarix.game.task;

class Award {

    int type;
    String typeName;
    String name;
    String maxNum;
}
