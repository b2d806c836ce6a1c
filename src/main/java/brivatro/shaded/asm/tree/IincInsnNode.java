/*
 * Models one IINC instruction, which adds the constant incr to the int local variable at index
 * var; accept replays it to a MethodVisitor, then its annotations, and clone rebuilds it from the
 * two fields.
 */
package brivatro.shaded.asm.tree;

import brivatro.shaded.asm.MethodVisitor;
import brivatro.shaded.asm.Opcodes;

import java.util.Map;

public class IincInsnNode extends AbstractInsnNode {

  public int var;

  public int incr;

  public IincInsnNode(final int var, final int incr) {
    super(Opcodes.IINC);
    this.var = var;
    this.incr = incr;
  }

  // -----------------------------------------------------------------------------------------------
  // Implementation of the AbstractInsnNode abstract methods
  // -----------------------------------------------------------------------------------------------

  @Override
  public int getType() {
    return IINC_INSN;
  }

  @Override
  public void accept(final MethodVisitor methodVisitor) {
    methodVisitor.visitIincInsn(var, incr);
    acceptAnnotations(methodVisitor);
  }

  @Override
  public AbstractInsnNode clone(final Map<LabelNode, LabelNode> clonedLabels) {
    // An IINC refers to no labels, so the clone map goes unused and only the annotations are
    // carried over to the copy.
    return new IincInsnNode(var, incr).cloneAnnotations(this);
  }
}
