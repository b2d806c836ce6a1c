/*
 * Models a MULTIANEWARRAY instruction, which allocates an array of the type in desc using dims
 * lengths popped from the operand stack; accept replays it to a MethodVisitor, then its
 * annotations, and clone rebuilds it with the same descriptor and count.
 */
package brivatro.shaded.asm.tree;

import brivatro.shaded.asm.MethodVisitor;
import brivatro.shaded.asm.Opcodes;

import java.util.Map;

public class MultiANewArrayInsnNode extends AbstractInsnNode {

  public String desc;

  /**
   * Count of dimension lengths taken from the stack, which may be fewer than the array type's own
   * dimensions.
   */
  public int dims;

  public MultiANewArrayInsnNode(final String descriptor, final int numDimensions) {
    super(Opcodes.MULTIANEWARRAY);
    this.desc = descriptor;
    this.dims = numDimensions;
  }

  // -----------------------------------------------------------------------------------------------
  // Implementation of the AbstractInsnNode abstract methods
  // -----------------------------------------------------------------------------------------------

  @Override
  public int getType() {
    return MULTIANEWARRAY_INSN;
  }

  @Override
  public void accept(final MethodVisitor methodVisitor) {
    methodVisitor.visitMultiANewArrayInsn(desc, dims);
    acceptAnnotations(methodVisitor);
  }

  @Override
  public AbstractInsnNode clone(final Map<LabelNode, LabelNode> clonedLabels) {
    return new MultiANewArrayInsnNode(desc, dims).cloneAnnotations(this);
  }
}
