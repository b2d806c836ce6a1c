/*
 * Models an LDC instruction that pushes the constant held in cst onto the operand stack; accept
 * hands that constant to a MethodVisitor, then the annotations, and clone wraps it in a new node.
 */
package brivatro.shaded.asm.tree;

import brivatro.shaded.asm.MethodVisitor;
import brivatro.shaded.asm.Opcodes;

import java.util.Map;

public class LdcInsnNode extends AbstractInsnNode {

  public Object cst;

  public LdcInsnNode(final Object cst) {
    super(Opcodes.LDC);
    this.cst = cst;
  }

  // -----------------------------------------------------------------------------------------------
  // Implementation of the AbstractInsnNode abstract methods
  // -----------------------------------------------------------------------------------------------

  @Override
  public int getType() {
    return LDC_INSN;
  }

  @Override
  public void accept(final MethodVisitor methodVisitor) {
    methodVisitor.visitLdcInsn(cst);
    acceptAnnotations(methodVisitor);
  }

  @Override
  public AbstractInsnNode clone(final Map<LabelNode, LabelNode> clonedLabels) {
    // The copy points at the same cst object rather than a duplicate of it.
    return new LdcInsnNode(cst).cloneAnnotations(this);
  }
}
