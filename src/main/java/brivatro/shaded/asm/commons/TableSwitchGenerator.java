/*
 * Callbacks that emit the code for each keyed case of a switch and for its default branch.
 */
package brivatro.shaded.asm.commons;

import brivatro.shaded.asm.Label;

public interface TableSwitchGenerator {

  void generateCase(int key, Label endLabel);

  void generateDefault();
}
