package leo.utils.task;

/**
 * Keeps the varargs array as passed; subclasses read it through getInput in runTask.
 */
public abstract class Task {

  public Task(final Object ... o) {

    this.input = o;
  }

  /**
   * inputs of task
   */
  Object[] input;

  /**
   * @return task inputs
   */
  protected Object[] getInput() {
    return input;
  }

  /**
   * Run task
   *
   * @return result of the task
   */
  public abstract Object runTask();
}
